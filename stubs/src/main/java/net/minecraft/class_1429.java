// Stand-in for Minecraft 1.21.1 Animal (class_1429): its age and love time.
package net.minecraft;

public class class_1429 extends class_1308 {
    private int inLove;
    private int age;

    public class_1429(class_1299<? extends class_1429> type, class_1937 level) {
        super(type, level);
    }

    public boolean method_6482() {
        return inLove <= 0;
    }

    public void method_6476(int ticks) {
        inLove = ticks;
    }

    public int getInLoveTime() {
        return inLove;
    }

    public int method_5618() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /** Love cools down by one each tick; an animal whose age is not 0 loses it at once. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (age != 0) {
            inLove = 0;
        } else if (inLove > 0) {
            inLove--;
        }
    }
}
