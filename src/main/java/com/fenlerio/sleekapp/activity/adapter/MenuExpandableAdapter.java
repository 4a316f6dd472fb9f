package com.fenlerio.sleekapp.activity.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.Menu;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.ArrayList;

/**
 * Adapter for a two-level menu. Each Menu is a group and its SubMenus are the children. Subclasses
 * handle taps through the two abstract callbacks.
 */
public abstract class MenuExpandableAdapter extends BaseExpandableListAdapter {
    private ArrayList<Menu> menus;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show once
     * notifyDataSetChanged() runs.
     */
    public MenuExpandableAdapter(Context activity, ArrayList<Menu> menus) {
        this.menus = menus;
        inflater = LayoutInflater.from(activity);
        context = activity;
    }

    /**
     * Called when a group row is tapped, with that group's position. The adapter calls
     * notifyDataSetChanged() right after it returns.
     */
    public abstract void onMenuItemClicked(Menu menu, int position);

    /**
     * Called when a child row is tapped, with the SubMenu that row was built for.
     */
    public abstract void onSubMenuItemClicked(Menu.SubMenu subMenu);

    /**
     * Gets the data associated with the given child within the given group.
     *
     * @param groupPosition the position of the group that the child resides in
     * @param childPosition the position of the child with respect to other
     *                      children in the group
     * @return the data of the child
     */
    @Override
    public Menu.SubMenu getChild(int groupPosition, int childPosition) {
        // Throws IndexOutOfBoundsException if either position is out of range, and
        // NullPointerException if getSubMenus() returns null.
        return menus.get(groupPosition).getSubMenus().get(childPosition);
    }

    /**
     * Gets the ID for the given child within the given group. This ID must be
     * unique across all children within the group. The combined ID (see
     * {@link #getCombinedChildId(long, long)}) must be unique across ALL items
     * in the data set.
     *
     * @param groupId   the group to which the child belongs
     * @param childPosition the position of the child within the group
     * @return the ID associated with the child
     */
    @Override
    public long getChildId(int groupId, int childPosition) {
        return 0;
    }

    /**
     * Gets a View that displays the data for the given child within the given
     * group.
     *
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child (for which the View is
     *                      returned) within the group
     * @param isLastChild   Whether the child is the last child within the group
     * @param convertView   the old view to reuse, if possible. You should check
     *                      that this view is non-null and of an appropriate type before
     *                      using. If it is not possible to convert this view to display
     *                      the correct data, this method can create a new view. It is not
     *                      guaranteed that the convertView will have been previously
     *                      created by
     *                      {@link #getChildView(int, int, boolean, View,
     *                      ViewGroup)}.
     * @param parent        the parent that this view will eventually be attached to
     * @return the View corresponding to the child at the specified position
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the passed convertView is never reused, so no
        // state carries over from another row.
        convertView = inflater.inflate(R.layout.sub_menu_item_layout, null);
        CustomFontTextView subMenuTitle = (CustomFontTextView) convertView.findViewById(R.id.subMenuItemName);
        ImageView subMenuIcon = (ImageView) convertView.findViewById(R.id.subMenuItemIcon);
        // The click listener below captures this SubMenu, so each row reports its own item.
        final Menu.SubMenu subMenu = getChild(groupPosition, childPosition);
        // assign the items to the UI elements
        subMenuTitle.setText(subMenu.getTitle());
        // getIcon() is used as a drawable resource id.
        subMenuIcon.setImageResource(subMenu.getIcon());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubMenuItemClicked(subMenu);
            }
        });
        // Both branches set the background and the second label's visibility, so a row's look
        // depends only on its own SubMenu.
        if (subMenu.isRequiresActivation()) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorOrange));
            convertView.findViewById(R.id.subMenuItemName2).setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            convertView.findViewById(R.id.subMenuItemName2).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Gets the number of children in a specified group.
     *
     * @param groupPosition the position of the group for which the children
     *                      count should be returned
     * @return the children count in the specified group
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a menu whose sub-menu list is empty. A null list throws here.
        return menus.get(groupPosition).getSubMenus().size();
    }

    /**
     * Gets the data associated with the given group.
     *
     * @param groupPosition the position of the group
     * @return the data child for the specified group
     */
    @Override
    public Menu getGroup(int groupPosition) {
        return menus.get(groupPosition);
    }

    /**
     * Gets the number of groups.
     *
     * @return the number of groups
     */
    @Override
    public int getGroupCount() {
        return menus.size();
    }

    /**
     * Gets the ID for the group at the given position. This group ID must be
     * unique across groups. The combined ID (see
     * {@link #getCombinedGroupId(long)}) must be unique across ALL items in the
     * data set.
     *
     * @param groupId the position of the group for which the ID is wanted
     * @return the ID associated with the group
     */
    @Override
    public long getGroupId(int groupId) {
        return 0;
    }

    /**
     * Gets a View that displays the given group. This View is only for the
     * group--the Views for the group's children will be fetched using
     * {@link #getChildView(int, int, boolean, View, ViewGroup)}.
     *
     * @param groupPosition the position of the group for which the View is
     *                      returned
     * @param isExpanded    whether the group is expanded or collapsed
     * @param convertView   the old view to reuse, if possible. You should check
     *                      that this view is non-null and of an appropriate type before
     *                      using. If it is not possible to convert this view to display
     *                      the correct data, this method can create a new view. It is not
     *                      guaranteed that the convertView will have been previously
     *                      created by
     *                      {@link #getGroupView(int, boolean, View, ViewGroup)}.
     * @param parent        the parent that this view will eventually be attached to
     * @return the View corresponding to the group at the specified position
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflated fresh on every call, like the child rows, so nothing is kept from an earlier
        // group view.
        convertView = inflater.inflate(R.layout.menu_item_layout, null);
        CustomFontTextView menuTitle = (CustomFontTextView) convertView.findViewById(R.id.menuItemName);
        ImageView menuIcon = (ImageView) convertView.findViewById(R.id.menuOpenIcon);
        // The open icon's selected state follows the group's expanded state, so a state-list
        // drawable can show it open or closed.
        menuIcon.setSelected(isExpanded);
        final Menu menu = getGroup(groupPosition);
        // assign the items to the UI elements
        menuTitle.setText(menu.getTitle());
        // Groups without a sub menu hide the indicator completely instead of leaving an empty gap.
        if (menu.isHasSubMenu()) {
            menuIcon.setVisibility(View.VISIBLE);
        } else {
            menuIcon.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass handler runs first. notifyDataSetChanged() then rebuilds the views
                // from the data as that handler left it.
                onMenuItemClicked(menu, groupPosition);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Indicates whether the child and group IDs are stable across changes to the
     * underlying data.
     *
     * @return whether or not the same ID always refers to the same object
     * @see android.widget.Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Whether the child at the specified position is selectable.
     *
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child within the group
     * @return whether the child is selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable. Their taps reach onSubMenuItemClicked through the row
        // listener set in getChildView.
        return false;
    }
}
